package dortanor.framework.shared.view.operation.command;

import dortanor.framework.shared.manage.operation.command.MamCommand;
import dortanor.framework.shared.view.operation.ViewOperation;

/**
 * View command
 *
 */
public interface ViewCommand extends MamCommand, ViewOperation {

}
