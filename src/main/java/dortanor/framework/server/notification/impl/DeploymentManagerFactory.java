package dortanor.framework.server.notification.impl;

import dortanor.framework.server.manage.environment.LocalEnvironment;
import dortanor.framework.server.notification.DeploymentManager;

import java.util.Set;

/**
 * This class is a factory for creating DeploymentManager instances.
 * 
 */
public class DeploymentManagerFactory {

	/**
	 * Creates and returns a concurrent DeploymentManager.
	 * @param localEnvironment
	 * @param publishTaskNames
	 * @return the created DeploymentManager instance.
	 */
    public static DeploymentManager createConcurrent(LocalEnvironment localEnvironment, final Set publishTaskNames){
        
    	// The publish task names are handed on as given; this factory neither copies nor checks
    	// them.
    	final DeploymentManager deploymentManager= 
    		new DeploymentManagerImpl(localEnvironment, publishTaskNames);
    	
        // Each call builds a new instance, so two calls never share one manager.
        return deploymentManager;
    }
}
