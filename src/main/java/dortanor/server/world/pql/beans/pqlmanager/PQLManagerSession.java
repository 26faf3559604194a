package dortanor.server.world.pql.beans.pqlmanager;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;

import com.mercury.topaz.cmdb.shared.tql.definition.group.PatternGroupId;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote interface of the PQL (TQL) manager session bean: lists the defined TQLs and removes them.
 * Every method crosses an RMI boundary; transport and container failures surface as
 * RemoteException.
 */
public interface PQLManagerSession extends EJBObject {

	/**
	 * The definitions of all groups, for the default customer.
	 */
	public abstract ObjectStateHolderVector getPQLDefinitions() throws DortanorException, RemoteException;

	/**
	 * Passing PATTERN_GROUP_ALL as groupId lists every group.
	 */
	public abstract ObjectStateHolderVector getPQLNames(PatternGroupId groupId, MamCustomerID customerId) throws DortanorException, RemoteException;

	/**
	 * Removes only from the default customer; there is no customer parameter.
	 */
	public abstract void removePQL(String pqlName) throws DortanorException, RemoteException;

}
