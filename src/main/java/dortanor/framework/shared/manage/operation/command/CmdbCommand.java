package dortanor.framework.shared.manage.operation.command;

import dortanor.framework.shared.manage.operation.MamOperation;

/**
 * This marker interface for all the commands executed by the CMDB subsystem
 *
 *
 */
public interface CmdbCommand extends MamOperation
{
}
