/*
 * Abstract base that only forwards the local environment to AbstractSubsystemManager; subclasses
 * supply the startUp and shutdown behaviour that SubsystemManager requires.
 */
package dortanor.framework.server.view.manager;

import dortanor.framework.server.manage.environment.LocalEnvironment;
import dortanor.framework.server.manage.subsystem.AbstractSubsystemManager;
import dortanor.framework.server.manage.subsystem.SubsystemManager;

public abstract class AbstractMamManager extends AbstractSubsystemManager
	implements SubsystemManager {

	/**
	 * create an instance of AbstractMamManager
	 * @param localEnv         local environment
	 * 
	 */
	public AbstractMamManager(LocalEnvironment localEnv) {
		super(localEnv);
	}

}
