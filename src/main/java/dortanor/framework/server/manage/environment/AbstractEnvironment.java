package dortanor.framework.server.manage.environment;

import dortanor.framework.server.base.Lifecycle;

/**
 * Define functionality for environment associated with an instance manager.
 * 
 */
public abstract class AbstractEnvironment implements Lifecycle {

}
