package dortanor.framework.shared.view.operation.command.impl;

import dortanor.framework.shared.view.operation.command.ViewCommand;
import dortanor.framework.shared.view.operation.impl.AbstractViewOperation;

/**
 * View command abstract
 *
 */
public abstract class AbstractViewCommand extends AbstractViewOperation implements ViewCommand {

}
