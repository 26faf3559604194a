package dortanor.framework.server.correlation.runtime;

import dortanor.common.correlation.types.Actions;
import dortanor.common.correlation.types.CorrelationAction;
import dortanor.common.system.exceptions.DortanorException;

/**
 * Adds or removes actions under a tql name and a rule name. removeTql works on the tql name alone,
 * and each operation may throw DortanorException.
 */
public interface CorrelationActionsController {
	public void putAction(String tqlName, String ruleName, CorrelationAction action) throws DortanorException;
	public void putAction(String tqlName, String ruleName, Actions actions) throws DortanorException;
	public void removeAction(String tqlName, String ruleName, CorrelationAction action) throws DortanorException;
	public void removeAction(String tqlName, String ruleName, Actions actions) throws DortanorException;
	public void removeTql(String tqlName) throws DortanorException;
}
