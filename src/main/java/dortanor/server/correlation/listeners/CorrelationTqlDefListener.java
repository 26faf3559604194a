/*
 * Reacts to admin changes of TQL pattern definitions by sending removals and updates to the
 * topology rules as event messages. onRemove and onUpdate each put the pattern ID and then the
 * pattern name into a Vector, and buildMessage wraps that Vector with a new container ID, an index
 * and the listener's customer ID. The index is 0 for a removal and the change's version number for
 * an update. Additions only log, and deployment start and finish do nothing.
 */
package dortanor.server.correlation.listeners;

import dortanor.common.system.types.EventMessage;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.server.correlation.EventTopologyRulesManager;

import com.mercury.topaz.cmdb.shared.manage.customer.id.CmdbCustomerID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.tql.change.impl.TqlChangeAddAdmin;
import com.mercury.topaz.cmdb.shared.tql.change.impl.TqlChangeRemoveAdmin;
import com.mercury.topaz.cmdb.shared.tql.change.impl.TqlChangeUpdateAdmin;
import com.mercury.topaz.cmdb.shared.tql.change.manage.AbstractTqlAdminChangeListenerFineGrained;
import com.mercury.topaz.cmdb.shared.tql.definition.id.CmdbPatternID;

import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Category;

public class CorrelationTqlDefListener extends AbstractTqlAdminChangeListenerFineGrained
{
	protected static Category cat = Category.getInstance(dortanor.server.correlation.listeners.CorrelationTqlDefListener.class.getName());


	public CorrelationTqlDefListener(CmdbCustomerID customerID)
	{
		super(customerID);		
	}

	
	 public void onAdd(TqlChangeAddAdmin change)
	 {
	 	cat.debug("CorrelationTqlDefListener got onAdd ");
	 }
	
	public void onRemove(TqlChangeRemoveAdmin change)
	{
		cat.debug("CorrelationTqlDefListener got onRemove ");		
		try
		{
			// Topology rules receive this string as the event ID of a removed pattern definition.
			String eventId = "pql_remove_pql";
			EventMessage eventMessage = null;
			Vector fromTql = new Vector();		
			long index = 0;
			CmdbPatternID pattendId = change.getPatternId();
			String patternName =  change.getPattern().getName();	
			// The Vector layout is fixed: the pattern ID at position 0 and the pattern name at
			// position 1.
			fromTql.add(pattendId);
			fromTql.add(patternName);
			eventMessage = buildMessage(eventId, fromTql,index);	
		
			EventTopologyRulesManager eventTopologyRulesManager = EventTopologyRulesManager.getInstance();			
			// An exception from the rules manager or from reading the change is caught below and
			// logged at fatal level.
			eventTopologyRulesManager.performTopologyRules(eventMessage);		
		}
		catch(Exception e)
		{
			cat.fatal("CorrelationTqlDefListener onUpdate failed " ,e);
			
		}	
	}
	
	public void onUpdate(TqlChangeUpdateAdmin change)
	{

		cat.debug("CorrelationTqlDefListener got onUpdate ");
		String eventId = "pql_update_pql_definition";		
		EventMessage eventMessage = null;		
		Vector fromTql = new Vector();
		// The version number becomes the message's string index, so version 7 is sent as "7".
		long index = change.getVersion().getVersionNumber();
		CmdbPatternID pattendId = change.getPatternId();
		
		
			String patternName =  change.getPattern().getName();	
			fromTql.add(pattendId);
			fromTql.add(patternName);
			eventMessage = buildMessage(eventId, fromTql,index);			
			try 
			 {
				EventTopologyRulesManager eventTopologyRulesManager = EventTopologyRulesManager.getInstance();			
				eventTopologyRulesManager.performTopologyRules(eventMessage);	
			 }
			 catch(Exception ex)
			 {
			 		
			 }
	}
	
	private EventMessage buildMessage(String eventId, Vector fromTql, long index) 
	{
		cat.debug("CorrelationTqlDefListener got onUpdate ");
		String eventId1	= eventId;
		
		EventMessage eventMessage = null;
		// Each message gets a freshly created object ID, so no two events share a container ID.
		CmdbObjectID objectId = CmdbObjectID.Factory.createObjectID();		
		EventContainerId ecObjectId = EventContainerId.Factory.restoreFromObjectId(objectId);		
		try 
		 {
			// If the customer ID conversion or the EventMessage constructor throws, eventMessage
			// stays null, and the method returns that null.
			MamCustomerID mamCustomerId = MamCustomerID.Factory.convert(getCustomerID());
			eventMessage = new EventMessage(5,	eventId1,
				4,new Date(),1,"stam",				
					ecObjectId,1,String.valueOf(index),fromTql, mamCustomerId.getID());	
		 }
		 catch(Exception ex)
		 {
		 		
		 }
		return eventMessage;
	}
	

	public void onStartDeployment()
	{
		
	}


	public void onFinishDeployment()
	{
				
	}
	
}
