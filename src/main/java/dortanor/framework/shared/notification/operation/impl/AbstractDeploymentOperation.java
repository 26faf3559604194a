package dortanor.framework.shared.notification.operation.impl;

import dortanor.framework.server.manage.subsystem.CommonManager;
import dortanor.framework.server.notification.DeploymentManager;
import dortanor.framework.shared.base.MamException;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.operation.impl.AbstractMamOperation;
import dortanor.framework.shared.notification.operation.DeploymentOperation;

/**
 * This abstract class represents an operation that can be done only on the
 * deployment manager. It is necessary to extend this class for implementing
 * deployment related operations only !!!
 */
public abstract class AbstractDeploymentOperation extends AbstractMamOperation implements DeploymentOperation {

    /**
     * The cast assumes this operation only ever runs against a DeploymentManager; any other
     * CommonManager makes it fail with a ClassCastException before execute is reached.
     */
    protected void doExecute(CommonManager commonManager, MamResponse response) throws MamException {
        DeploymentManager dManager = (DeploymentManager) commonManager;
        execute(dManager, response);
    }

    /**
     * All deployment operations share this one queue name, so subclasses should keep it unless
     * they need a separate queue.
     */
    public String getExecutionTaskQueueName() {
        return "Deployment Task";
    }
}
