/*
 * Common parent joining SubsystemManager and ViewEnvironment for the query and update managers.
 */
package dortanor.framework.server.view.manager;

import dortanor.framework.server.manage.subsystem.SubsystemManager;
import dortanor.framework.shared.view.manager.ViewEnvironment;

public interface ViewSubsystemManager extends SubsystemManager, ViewEnvironment
{
}
