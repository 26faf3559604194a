package dortanor.server.logicalobjects.beans.logicalobjectmanager;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.vectors.StringVector;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote interface of the logical object manager session bean: the server data rules and their
 * activation.
 * Every method crosses an RMI boundary; transport and container failures surface as
 * RemoteException.
 */
public interface LogicalObjectManagerSession extends EJBObject {

	/**
	 * In the bean an unknown rule name fails with a DortanorException that names the rule.
	 */
	public abstract void activateRule(String ruleName, boolean isActive) throws DortanorException, RemoteException;

	/**
	 * In the bean, when no rule exists, an empty vector is returned rather than an error.
	 */
	public abstract StringVector retrieveServerDataRules() throws DortanorException, RemoteException;

}
