/*
 * Combines the lifecycle and operation-executor contracts without adding methods.
 */
package dortanor.framework.server.manage.subsystem;

import dortanor.framework.server.base.Lifecycle;
import dortanor.framework.shared.manage.operation.util.OperationExecutor;

public interface CommonManager extends Lifecycle, OperationExecutor
{

}
