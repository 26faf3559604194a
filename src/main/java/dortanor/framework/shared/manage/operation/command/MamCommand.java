package dortanor.framework.shared.manage.operation.command;

import dortanor.framework.shared.manage.operation.MamOperation;

/**
 * This marker interface for all the MAM commands
 */
public interface MamCommand extends MamOperation
{
}
