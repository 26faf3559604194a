package dortanor.framework.server.manage.pm;

import dortanor.framework.server.base.Lifecycle;
import dortanor.framework.server.manage.instance.MamInstanceManager;
import dortanor.framework.shared.base.log.MamLogFactory;
import dortanor.framework.shared.manage.MamRequest;

/**
 * 
 *
 * The process manager is the key manager of the MAM server.
 * ProcessManager exposes the contract for entering requests
 * to to the MAM Server through {@link #dispatch(MamRequest)}.
 * 
 */
public class ProcessManager implements Lifecycle
{    
    /**
     * Instance to manager
     */
    private MamInstanceManager _instanceManager;
    
    /**
     * the dispatcher of the process manager
     */
    private MamDispatcher _dispatcher;
 
    /**
     * 
     * @param instanceManager the instance manager of the MAM server.
     */
    public ProcessManager(MamInstanceManager instanceManager)
    {
        // The dispatcher is created only in startUp, so dispatch before startUp fails with a
        // NullPointerException.
        setInstanceManager(instanceManager);
    }
    
    /**
     * Startup
     */
    public void startUp()
    {
        MamLogFactory.getMamInfoLog().debug("Process Manager start up.");
        // create the dispatcher
        setDispatcher(new MamDispatcher(getInstanceManager()));     
    }
    
    
    /**
     * Shutdown
     */
    public void shutdown()
    {
        // Shutdown only logs; the dispatcher is kept and the instances are not stopped here.
        MamLogFactory.getMamInfoLog().debug("Process Manager shutdown .");
    }
    
    
    /**
     * enter a request to the mam server
     * @param reqest the request to enter to the MAM system
     */
    public void dispatch(MamRequest reqest)
    {
        // Dispatch reports errors through response messages and returns normally for most
        // failures.
        getDispatcher().dispatch(reqest);
    }
    
    
    /**
     * the instance manager of the process manager
     * @return the instance manager of the process manager
     */
    private MamInstanceManager getInstanceManager()
    {
        return _instanceManager;
    }


    /**
     * Sets the instance manager of the process manager
     * @param instanceManager the instance manager of the process manager
     */
    private void setInstanceManager(MamInstanceManager instanceManager)
    {
        _instanceManager = instanceManager;
    }
    
    
    /**
     * the dispatcher of the pocess manager
     * @return
     */
    private MamDispatcher getDispatcher()
    {
        return _dispatcher;
    }


    /**
     * set the dispatcher of the process manager
     * @param dispatcher
     */
    private void setDispatcher(MamDispatcher dispatcher)
    {
        _dispatcher = dispatcher;
    }    
    

}
