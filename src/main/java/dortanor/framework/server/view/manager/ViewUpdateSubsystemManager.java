/*
 * Combines the view subsystem manager contract with the update environment.
 */
package dortanor.framework.server.view.manager;

import dortanor.framework.shared.view.manager.ViewUpdateEnvironment;

public interface ViewUpdateSubsystemManager extends ViewSubsystemManager, ViewUpdateEnvironment
{
}
