package dortanor.framework.shared.manage.operation.impl;

import dortanor.framework.shared.manage.operation.command.MamCommand;

/**
 * Base MAM command operation class. All the MAM commands must extend this class.
 */
public abstract class AbstractMamCommand extends AbstractMamOperation implements MamCommand
{
}
