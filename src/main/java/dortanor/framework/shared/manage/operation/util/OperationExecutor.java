package dortanor.framework.shared.manage.operation.util;

import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.manage.operation.MamOperation;

/**
 * The <code>OperationExecutor</code> interface lets clients execute MAM operations
 * in the server, either synchronously or asynchronously.
 */
public interface OperationExecutor
{
    /**
     * Executes the given operation synchronously.
     *
     * @param operation The operation to be executed.
     */
    void executeOperation(MamOperation operation) throws MamResponseException;

    /**
     * Executes the given operation asynchronously.
     *
     * @param operation The operation to be executed.
     */
    void executeAsynchronousOperation(MamOperation operation) throws MamResponseException;
}
