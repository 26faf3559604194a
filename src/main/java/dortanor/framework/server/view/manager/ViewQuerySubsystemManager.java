/*
 * Combines the view subsystem manager contract with the query environment.
 */
package dortanor.framework.server.view.manager;

import dortanor.framework.shared.view.manager.ViewQueryEnvironment;

public interface ViewQuerySubsystemManager extends ViewSubsystemManager, ViewQueryEnvironment {

}
