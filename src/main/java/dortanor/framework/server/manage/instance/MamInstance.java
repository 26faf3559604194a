/*
 * Manages one customer's subsystem lifecycle. The constructor records the shared tasks manager and
 * builds a local environment and an operation executor for the customer. startUp starts the
 * environment, builds subsystem managers from it, registers them with named tasks, starts them,
 * sets the started flag and loads packages. shutdown reverses these steps, and removal uses the
 * same task names and the same stand-alone property check as registration. Package load failures
 * are logged and not rethrown.
 */
package dortanor.framework.server.manage.instance;

import dortanor.common.system.defines.SystemParameters;
import dortanor.framework.server.base.Lifecycle;
import dortanor.framework.server.base.itc.mgr.TasksManager;
import dortanor.framework.server.manage.SubsystemManagers;
import dortanor.framework.server.manage.environment.LocalEnvironment;
import dortanor.framework.server.notification.task.publish.NotificationPublishManager;
import dortanor.framework.shared.base.log.MamLogFactory;
import dortanor.framework.shared.manage.MamRequest;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.framework.shared.manage.operation.MamOperation;
import dortanor.framework.shared.manage.operation.util.AbstractOperationExecutor;
import dortanor.framework.shared.manage.operation.util.OperationExecutor;
import dortanor.framework.shared.packaging.PackageException;
import dortanor.server.packaging.PackageManager;

import com.mercury.infra.utils.logger.Log;

import java.util.Iterator;
import java.util.List;

/**
 * 
 * Holds all the tasks and queues of MAM subsystem of a CMDB customer.
 */
public class MamInstance implements Lifecycle
{
    
    /**
     * One static logger is shared by all instances, so each message is prefixed with the customer
     * ID to tell instances apart.
     */
    protected static Log _infoLogger = MamLogFactory.getMamInfoLog();
    
    private LocalEnvironment _localEnvironment;

    private SubsystemManagers _subsystemManagers;

    private TasksManager _tasksManager;

    private OperationExecutor _operationExecutor;    
    
    /**
     * False from construction until the subsystem managers have started, and false again from the
     * first step of shutdown.
     */
    private boolean _isInstanceStartedUp;    
    
    /**
     * Constructor, protected by
     * {@link MamInstanceManager#createInstance(MamCustomerID)}
     */
    MamInstance(MamCustomerID customerID, TasksManager tasksManager)
    {
        setTasksManager(tasksManager);
        setLocalEnvironment(new LocalEnvironment(customerID));
        setInstanceStartedUp(false);
        // An anonymous subclass of the abstract executor, bound to the customer ID;
        // invokeOpeartion goes through it.
        setOperationExecutor(new AbstractOperationExecutor(customerID){});        
    }
    
    public void startUp()
    {
        if (_infoLogger.isInfoEnabled())
        {
            _infoLogger.info("[customerId=" + getID() + "] MAM INSTANCE START UP");
        }
        
        getLocalEnvironment().startUp();
        
        // Subsystem managers exist only after startUp reaches this line, so shutdown and
        // removeSubsystemManagersFromTasks require that startUp has run first.
        setSubsystemManagers(new SubsystemManagers(getLocalEnvironment()));
       
        // Managers are attached to their tasks before they are started.
        addSubsystemManagersToTasks();
        
        getSubsystemManagers().startUp();
        
        // The flag is set before packages load, so the dispatcher accepts any caller's requests
        // while packages are still installing; before this point it accepts only callers named
        // "MAM_".
        setInstanceStartedUp(true);
    
       /* starting installing packages.*/
        
        if (_infoLogger.isInfoEnabled())
        {
            _infoLogger.info("[customerId=" + getID() + "] Installing packages");
        }
            
        try
        {
            // The package manager works against this instance's environment and uses the
            // customer's raw ID.
            PackageManager packageManager = new PackageManager(getLocalEnvironment(), getID().getID(),  null,true);
            // The root package is loaded before the default package file.
            packageManager.loadPackage(SystemParameters.PACKAGES_ROOT_PACKAGE, null, null, false);
            packageManager.loadPackage(SystemParameters.PACKAGES_DEFAULT_FILE, null, null, false);
        }
        catch (Exception e)
        {
            // A PackageException adds a log line naming the failing resource and package; the
            // general error below is logged in every case.
            if (e instanceof PackageException)
            {
              PackageException pe = (PackageException) e;
              _infoLogger.error("[customerId=" + getID() + "] Problem installing resource:" + pe.currResource + ", in package: " + pe.currPackage); 
            }
            
            // The exception is not rethrown, so startUp returns normally and createInstance keeps
            // the instance even if packages failed to install.
            _infoLogger.error("[customerId=" + getID() + "] Problem installing packages." + e);
            
        }           
    }
    
    public void shutdown()
    {
        _infoLogger.info("[customerId=" + getID() + "] MAM INSTANCE SHUTED DOWN");
        // Cleared before teardown, so the instance already reports not started while its managers
        // are stopping.
        setInstanceStartedUp(false);
        // Any Throwable from the managers is logged here so that task removal and environment
        // shutdown still run.
        try
        {      
              getSubsystemManagers().shutdown();
          
        }
        catch (Throwable t)
        {
            _infoLogger.error("error occured in shuttdown of subsystem managers, details: ",t);
        }
        removeSubsystemManagersFromTasks();        
        getLocalEnvironment().shutdown();
    }

    /**
     * Registers each notification publish manager under its own task name, then the deployment
     * manager and the view query and update managers under fixed names, each with this
     * environment.
     */
    private void addSubsystemManagersToTasks()
    {
        TasksManager tasksManager = getTasksManager();
        SubsystemManagers subsystemManagers = getSubsystemManagers();

        List notificationPublishManagers = subsystemManagers.getNotificationPublisherManagers();
        
        Iterator itr = notificationPublishManagers.iterator();
        
        while(itr.hasNext())
         {
            NotificationPublishManager notificationPublishManager = (NotificationPublishManager)itr.next();
            tasksManager.addManagerToTask(notificationPublishManager.getTaskName(), notificationPublishManager, getLocalEnvironment());
         }
        tasksManager.addManagerToTask("Deployment Task", subsystemManagers.getDeploymentManager(), getLocalEnvironment());
        tasksManager.addManagerToTask("View query task", subsystemManagers.getViewManager().getQuerySubsystemManager(), getLocalEnvironment());
        tasksManager.addManagerToTask("View update task", subsystemManagers.getViewManager().getUpdateSubsystemManager(), getLocalEnvironment());
        
        // correlation task is registered only in stand-alone mode
        if(System.getProperty("MamStandAlone")!=null){
            tasksManager.addManagerToTask("Correlation task",subsystemManagers.getCorrelationManager(), getLocalEnvironment());
        }
    }
    
    /**
     * Removal is keyed by task name plus customer ID, so each name must match the one used in
     * addSubsystemManagersToTasks exactly.
     */
    private void removeSubsystemManagersFromTasks()
    {
        TasksManager tasksManager = getTasksManager();
        SubsystemManagers subsystemManagers = getSubsystemManagers();
        
        // The customer ID comes from the environment, so this method must run before the
        // environment's own shutdown, as it does in shutdown.
        MamCustomerID customerID = getLocalEnvironment().getCustomerID();

        List notificationPublishManagers = subsystemManagers.getNotificationPublisherManagers();
        
        Iterator itr = notificationPublishManagers.iterator();
        
        while(itr.hasNext())
        {
            NotificationPublishManager notificationPublishManager = (NotificationPublishManager)itr.next();
            tasksManager.removeManagerFromTask(notificationPublishManager.getTaskName(), customerID);
        }
        
        tasksManager.removeManagerFromTask("Deployment Task", customerID);
        tasksManager.removeManagerFromTask("View query task", customerID);
        tasksManager.removeManagerFromTask("View update task", customerID);
        // Repeats the registration check so that the correlation task is removed only when it was
        // added, provided the property has not changed since startUp.
        if(System.getProperty("MamStandAlone")!=null){
            tasksManager.removeManagerFromTask("Correlation task", customerID);
        }
    }
    
    /**
     * 
     * @param taskName
     * @param request
     */
    public void sendRequestToTask(String taskName, MamRequest request)
    {
        // Every call throws; no request is forwarded to a task.
        throw new UnsupportedOperationException();
    }
    
    /**
     * @return Returns the localEnvironment.
     */
    private LocalEnvironment getLocalEnvironment()
    {
        return _localEnvironment;
    }
    
    /**
     * @param localEnvironment The localEnvironment to set.
     */
    private void setLocalEnvironment(LocalEnvironment localEnvironment)
    {
        _localEnvironment = localEnvironment;
    }
    
    /**
     * @return the ID of this instance customer
     */
    public MamCustomerID getID()
    {
        // customer ID will delegate to its local environment
        return getLocalEnvironment().getCustomerID();
    }

    
    public boolean isInstanceStartedUp()
    {
        // Read by the dispatcher to decide whether to accept requests from callers other than
        // "MAM_".
        return _isInstanceStartedUp;
    }
    
    /**
     * 
     * @param instanceStartedUp
     */
    private void setInstanceStartedUp(boolean instanceStartedUp)
    {
        _isInstanceStartedUp = instanceStartedUp;
    }    
    
    /**
     * Returns the Sub-System Managers 
     * @return the Sub-System Managers 
     */
    private SubsystemManagers getSubsystemManagers()
    {
        return _subsystemManagers;
    }

    /**
     * Sets the Sub-System Managers 
     * @param subsystemManagers the Sub-System Managers to set
     */
    private void setSubsystemManagers(
            SubsystemManagers subsystemManagers)
    {
        _subsystemManagers = subsystemManagers;
    }
    
    
    /**
     * Returns the tasks manager 
     * @return the tasks manager 
     */
    private TasksManager getTasksManager()
    {
        return _tasksManager;
    }

    /**
     * Sets the tasks manager 
     * @param tasksManager tasks manager to set
     */
    private void setTasksManager(TasksManager tasksManager)
    {
        _tasksManager = tasksManager;
    }
    
    /**
     * invoke the <code>operation</code>
     * @param operation the operation to invoke
     */
    private void invokeOpeartion(MamOperation operation)
    {
        // Runs the operation through the executor created in the constructor for this customer.
        getOperationExecutor().executeOperation(operation);
    }

    /**
     * Returns the operation executer 
     * @return the operation executer 
     */
    private OperationExecutor getOperationExecutor()
    {
        return _operationExecutor;
    }

    /**
     * Sets the operation executer 
     * @param operationExecutor operation executer to set
     */
    private void setOperationExecutor(OperationExecutor operationExecutor)
    {
        _operationExecutor = operationExecutor;
    }
}
