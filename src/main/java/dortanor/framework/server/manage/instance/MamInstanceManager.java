package dortanor.framework.server.manage.instance;

import dortanor.framework.server.base.Lifecycle;
import dortanor.framework.server.base.itc.mgr.TasksManager;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 
 * Manages the lifecycle of the customers instances.
 */
public class MamInstanceManager implements Lifecycle
{

    /** 
     * A table for storing the customers instances
     */
    private Map _instances;

    /**
     * the global tasks manager 
     */
    private TasksManager _tasksManager;
    
    /**
     * Constructor.
     */
    public MamInstanceManager(TasksManager tasksManager)
    {
        // addInstance casts this map to HashMap for cloning, so it must stay a HashMap.
        setInstances(new HashMap());
        setTasksManager(tasksManager);
    }  
    
    /**
     * @todo implement this
     */
    public void startUp()
    {
    }

    /**
     * @todo implement this
     */
    public void shutdown()
    {
    }
    
    /**
     * 
     * @param customerID
     * @return
     */
    public MamInstance getInstance(MamCustomerID customerID)
    {
        MamInstance instance = null;
        
        try
        {
            // HashMap.get returns null for an unknown ID, so a missing customer normally yields
            // null rather than this exception.
            instance = (MamInstance)getInstances().get(customerID);
        }
        catch(Throwable t)
        {
            throw new IllegalArgumentException("Asking for an instance [customerID=" + customerID + "] that doesn't exist" );
        }
        
        return instance;
    }

    /**
     * 
     * @param customerID
     */
    public void createInstance(MamCustomerID customerID) throws Throwable
    {
        if (customerID == null)
        {
            throw new IllegalArgumentException("customer id [ "+ customerID + " ] is null !!!" );
        }
            

        // This check and the insert in addInstance are not under one lock, so two concurrent calls
        // for the same ID can both pass it.
        if (hasInstance(customerID))
        {
            throw new IllegalArgumentException("instance of customer id [ "+ customerID + " ] already exist !!!" );
        }

        MamInstance newInstance = MamInstanceFactory.generateInstance(customerID, getTasksManager());
        
        // The instance is published before startUp, so lookups can find it while it is not yet
        // started.
        addInstance(newInstance);
        
        try
        {
            newInstance.startUp();
        }
        catch(Throwable t)
        {
            // On a failed startUp the instance is removed, which also calls its shutdown on a
            // partly started instance, and the original error is then rethrown.
            removeInstance(customerID);
            throw t;
        }
    }

    public int getInstanceNumber()
    {
        return getInstances().size();
    }

    /**
     * @param customerID
     * @return true if exsists an instance for the given customer ID
     * false if doesn't exsits
     */
    public boolean hasInstance(MamCustomerID customerID)
    {
        if (getInstance(customerID) != null)
            return true;
        else 
            return false;
    }

    /**
     * remove the Instance of the customer
     * @param customerID ID of the customer
     */
    synchronized public void removeInstance(MamCustomerID customerID)
    {
    	// TODO revise synchronization here..
    	// we should avoid using synchronized in this place.
        if (hasInstances())
        {
        	MamInstance removedInstance = (MamInstance) getInstances().get(customerID);
        	
        	if (removedInstance != null)
        	{
        		try
        		{
        			removedInstance.shutdown();
        		}
        		finally
        		{
        		    // The entry is dropped even when shutdown throws.
        		    getInstances().remove(customerID);
        		}
        		
        		return;
        	}
        }
        
		// Reached both when the table is empty and when the ID is absent.
		throw new IllegalArgumentException("Attempt to remove CMDB instance [customerID=" + customerID +"] " +
                "that doesn't exist in instances table"); 
        
    }

    /**
     * 
     * @param newInstance
     */
    synchronized private void addInstance(MamInstance newInstance)
    {
        // Copy-on-write: a new map is built and swapped in, so readers of the old map see a
        // consistent table without locking.
        Map clone = getShalowCloneOfInstances();
        clone.put(newInstance.getID(), newInstance);
        setInstances(clone);
        // persistent manage storage, after the instance table is modified
    	storeInstance(newInstance);        
    }    
    
    /**
     * 
     * @return
     */
    private Map getShalowCloneOfInstances()
    {
        // The clone is shallow, so the new map shares the same MamInstance objects.
        return (Map)((HashMap)getInstances()).clone();
    }

    /**
     * 
     * @param newInstance the store the state of
     */
    private void storeInstance(MamInstance newInstance)
    {
        // TODO implement
    }

    /**
     * @return
     */
    private boolean hasInstances()
    {
        return getInstances() != null && (!getInstances().isEmpty());
    }

    /**
     * @return the instances
     */
    private Map getInstances()
    {
        return _instances;
    }

    /**
     * @param instances the instances to set
     */
    private void setInstances(Map instances)
    {
        _instances = instances;
    }
    
    /**
     * @return
     */
    private Iterator getInstancesIterator()
    {
        if (hasInstances())
        {
            return getInstances().values().iterator();
        }
        
        // Lets callers iterate without null checks when the table is empty.
        return Collections.EMPTY_LIST.iterator();
    }    
    
    /**
     * @return Returns the tasksManager.
     */
    private TasksManager getTasksManager()
    {
        return _tasksManager;
    }

    /**
     * @param tasksManager The tasksManager to set.
     */
    private void setTasksManager(TasksManager tasksManager)
    {
        _tasksManager = tasksManager;
    }    

}
